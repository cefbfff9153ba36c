/*
 * Holds fixed game settings and thin static pass-throughs to Display, GameEngine, MathUtil and the
 * driver in MainMenu. init must run once MainMenu.driver exists: it sets mode and phase, then
 * registers five purchase popups whose text includes the current MathUtils amounts. loadGameState
 * sets MathUtils reward values and copies purchase states from the driver into MathUtils and
 * Dialog.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏公共配置信息
 */
public class GameConfig {
	/**
	 * initModes runs before registerPopups, so the popups receive mode 2, not the initial 1.
	 */
	public static int mode = 1;
	public static int phase = 2;

	/**
	 * Read by getCost; valid indexes are 0 to 5.
	 */
	static int[] costTable = { 0, 4, 2, 1, 3, 2 };
	static int[] rewardTable = { 0, 1, 3, 6, 15, 2 };

	// 记录ID
	static String getRecordStoreName() {
		return "p66_record_SMS_RS";
	}

	static String[] getButtonLabels() {
		return new String[] { "确认", "取消" };
	}

	static int getCode() {
		return 49;
	}

	static int getLevelCap() {
		return 15;
	}

	static int getMaxHp() {
		return 100;
	}

	static String getBlankText() {
		return "";
	}

	static String getPlaceholder() {
		return "";
	}

	static String getDefaultText() {
		return "";
	}

	static String getModelName() {
		return "Z600";
	}

	static String getServiceCode() {
		return "10000000";
	}

	/**
	 * Reads the cost from the driver's table, not from costTable.
	 */
	static int getCostOf(int level) {
		return MainMenu.driver.costs[level];
	}

	static void init() {
		initModes();
		registerPopups();
	}

	private static void initModes() {
		mode = 2;
		phase = 2;
	}

	/**
	 * Both branches register popups 1 to 5 with the same text. They differ only in the first
	 * popup's seventh argument: 4 when isSupported, mode otherwise. The amounts are concatenated
	 * at registration, so later changes to timeout, limit or step do not change the text.
	 */
	private static void registerPopups() {
		PopupManager pm = MainMenu.driver;
		if(MathUtils.isSupported) {
			pm.addPopup(1, 1, new String[]{"这个秘密究竟是什么？它会帮助自己寻找到哥哥和帕里斯吗？立即开通，答案便可知晓。另附赠角色双倍经验。"}, new String[]{"已开启|已存储，重新游戏无需购买。"}, 1, 4, 4, "");
			pm.addPopup(2, 3, new String[]{"神灵恩赐！无需消耗怒气便可畅快使用技能！附赠" + MathUtils.timeout + "金币。"}, new String[]{"成功获得怒气无限。该功能已存储，重新游戏无需购买。"}, 0, 2, mode, "");
			pm.addPopup(3, 6, new String[]{"升级武器，技能的必备之物。立刻获得" + MathUtils.limit + "金币！"}, new String[]{"您获得了" + MathUtils.limit + "金，请您注意即时存档"}, 0, 2, mode, "");
			pm.addPopup(4, 15, new String[]{"角色立刻提升等级" + MathUtils.step + "级！附赠" + MathUtils.timeout + "金币。"}, new String[]{"已升级，请您注意即时存档|请到状态菜单中查看"}, 0, 2, mode, "");
			pm.addPopup(5, 2, new String[]{"神灵庇护，原地重生，继续挑战！角色等级提升2级。"}, new String[]{"您已复活|请注意即时存档"}, 0, 2, mode, "");
		} else {
			pm.addPopup(1, 1, new String[]{"这个秘密究竟是什么？它会帮助自己寻找到哥哥和帕里斯吗？立即开通，答案便可知晓。另附赠角色双倍经验。"}, new String[]{"已开启|已存储，重新游戏无需购买。"}, 1, 4, mode, "");
			pm.addPopup(2, 3, new String[]{"神灵恩赐！无需消耗怒气便可畅快使用技能！附赠" + MathUtils.timeout + "金币。"}, new String[]{"成功获得怒气无限。该功能已存储，重新游戏无需购买。"}, 0, 2, mode, "");
			pm.addPopup(3, 6, new String[]{"升级武器，技能的必备之物。立刻获得" + MathUtils.limit + "金币！"}, new String[]{"您获得了" + MathUtils.limit + "金，请您注意即时存档"}, 0, 2, mode, "");
			pm.addPopup(4, 15, new String[]{"角色立刻提升等级" + MathUtils.step + "级！附赠" + MathUtils.timeout + "金币。"}, new String[]{"已升级，请您注意即时存档|请到状态菜单中查看"}, 0, 2, mode, "");
			pm.addPopup(5, 2, new String[]{"神灵庇护，原地重生，继续挑战！角色等级提升2级。"}, new String[]{"您已复活|请注意即时存档"}, 0, 2, mode, "");
			
		}
	}

	static String[] splitText(String str, char delimiter, int offset) {
		return MathUtil.split(str, delimiter, offset);
	}

	static int getViewWidth() {
		return Display.getWidth();
	}

	static int getViewHeight() {
		return Display.getHeight();
	}

	static Graphics getGraphics() {
		return Display.getInstance().getGraphics();
	}

	static Graphics getScreenGraphics() {
		return GameEngine.getInstance().getGraphics();
	}

	static void repaintScreen() {
		GameEngine.endFrame();
	}

	static int getStageWidth() {
		return Display.getInstance().getBuffer().getWidth();
	}

	static boolean isPaused() {
		return Display.isPaused();
	}

	static boolean isReady() {
		return Display.isReady();
	}

	static boolean isFlagSet(int flag) {
		return Display.isFlagSet(flag);
	}

	static boolean isLoaded() {
		return Display.isLoaded();
	}

	static boolean isGameOver() {
		return Display.isGameOver();
	}

	static void setRunning(boolean b) {
		Display.setRunning(b);
	}

	static int getVersion() {
		return 1;
	}

	static int getTileSize() {
		return 16;
	}

	static int getStartIndex() {
		return 0;
	}

	/**
	 * purchaseStates[1] becomes the score. A positive purchaseStates[2] unlocks the feature and
	 * sets lives to 1; otherwise lives is 0.
	 */
	static void loadGameState() {
		MathUtils.limit = 20000;
		MathUtils.step = 5;
		MathUtils.score = MainMenu.driver.purchaseStates[1];
		Dialog.featureUnlocked = (MainMenu.driver.purchaseStates[2] > 0);

		if (Dialog.featureUnlocked) {
			MathUtils.lives = 1;
		} else {
			MathUtils.lives = 0;
		}
	}

	static int getOffsetX() {
		return 0;
	}

	static int getOffsetY() {
		return 0;
	}

	static int getOffsetZ() {
		return 0;
	}

	static void onIdle() {
	}

	static int getCost(int index) {
		return costTable[index];
	}

	public static int getBaseScore() {
		return 0;
	}

	public static int getBonusScore() {
		return 0;
	}

	public static String[] split(String str, char delimiter) {
		return MathUtil.split(str, delimiter, 0, false);
	}

	/**
	 * Returns null rather than an empty array, so callers must check for null.
	 */
	public static String[] getEmptyList() {
		return null;
	}

	public static MIDlet getMidlet() {
		return XMIDlet.getInstance();
	}
}
