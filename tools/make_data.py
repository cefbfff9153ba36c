#!/usr/bin/env python3
"""Writes the game's data files and blank placeholder art into src/main/resources.

Layouts are the ones the readers expect (GameEngine.loadLevelTable, Background.loadBackground,
Layer.load, GameScreen, Animation, Enemy's loaders, Item.loadItems). Art is flat colour.
Run from the repository root: python3 tools/make_data.py (needs ImageMagick's convert).
"""
import os, struct, subprocess

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(name, w, h, colors):
    """A strip of len(colors) cells of w x h, each one flat colour."""
    args = ['convert', '-size', '%dx%d' % (w * len(colors), h), 'xc:none']
    for i, c in enumerate(colors):
        if c != 'none':
            args += ['-fill', c, '-draw', 'rectangle %d,0 %d,%d' % (i * w, i * w + w - 1, h - 1)]
    subprocess.check_call(args + ['-define', 'png:exclude-chunks=date,time', os.path.join(OUT, name)])


def s16(*v): return b''.join(struct.pack('>h', x) for x in v)
def s32(*v): return b''.join(struct.pack('>i', x) for x in v)
def u8(*v): return bytes(x & 0xff for x in v)
def utf(t):
    b = t.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def pack(entries):
    """A short count, int offsets counted from the end of the table, then the entries."""
    out, offs, at = b'', b'', 0
    for e in entries:
        offs += s32(at)
        at += len(e)
        out += e
    return s16(len(entries)) + offs + out


# ---- maps: gate cells 1 floor, 0 wall, -1 slide corner; tiles 0 floor, 1 wall, 2 corner
def room(cols, rows):
    g = [[1] * cols for _ in range(rows)]
    for c in range(cols):
        g[0][c] = g[rows - 1][c] = 0
    for r in range(rows):
        g[r][0] = g[r][cols - 1] = 0
    return g


def block(g, r0, r1, c0, c1):
    for r in range(r0, r1 + 1):
        for c in range(c0, c1 + 1):
            g[r][c] = 0
    # the cells beside each corner, where Character.resolveTileCollision slides round it
    for r, c in ((r0 - 1, c0), (r0 - 1, c1), (r1 + 1, c0), (r1 + 1, c1),
                 (r0, c0 - 1), (r1, c0 - 1), (r0, c1 + 1), (r1, c1 + 1)):
        g[r][c] = -1


def background(g, color, picture=None):
    rows, cols = len(g), len(g[0])
    tiles = [1 if v == 0 else 2 if v == -1 else 0 for row in g for v in row]
    layers = u8(2) + s16(0, 0, 0, 0) + s16(*tiles)
    layers += u8(3) + s16(0, 0, 0, 0) + u8(*[v for row in g for v in row])
    count = 2
    if picture:
        layers += u8(0) + s16(picture[0], picture[1], 0, 1)
        count += 1
    return u8(1) + s32(color) + u8(16, 16, cols, rows) + s16(count) + layers


def level(texts, spawns, entities, events, difficulty=0, active_map=-1):
    out = u8(difficulty) + s16(active_map) + u8(0)
    out += s16(len(texts)) + b''.join(utf(t) for t in texts)
    out += s16(len(spawns)) + b''.join(s16(x, y) for x, y in spawns)
    out += s16(len(entities))
    for typ, flags, x, y, params in entities:
        out += s16(typ) + s32(flags) + s16(x, y) + u8(0, 0, 0, len(params)) + s16(*params)
    out += s16(len(events)) + b''.join(u8(e[0]) + s16(*e[1:]) for e in events)
    return out


HERO, NPC, SWITCH, GATE, EXIT, CHEST, MELEE, ARCHER = 1, 10, 5, 6, 7, 9, 3, 51

# level 50, the village: a wall across the map with a gate, the way to level 1 behind it
g50 = room(30, 24)
for c in range(1, 29):
    g50[14][c] = 0
g50[14][14] = g50[14][15] = 1  # the opening the gate closes
block(g50, 6, 7, 8, 9)
put('b5', pack([background(g50, 0x204020, (300, 120))]))
put('l50', level(
    ['欢迎来到起始之村！|按5键攻击，左软键打开商店。', '前方危险，尚不能通行。'],
    [(72, 78), (100, 290)],
    [(HERO, 0x20, 72, 78, []),
     (NPC, 0, 200, 60, []),
     (SWITCH, 0x8000, 150, 200, [0, 0, 0, 0, 0, 0, 0, 0, 3]),
     (GATE, 0x4000, 240, 238, []),
     (EXIT, 0x20000, 100, 330, [1, 0, -1, 1, 0]),
     (EXIT, 0x20000, 420, 40, [1, 1, -1, 1, 0, 5, 10, 1])],
    [(5, NPC, -1, -1, 0)]))

# levels 1 and 2 share /b0: level 1 is entry 0, level 2 entry 1
g1 = room(30, 20)
block(g1, 8, 9, 12, 13)
g2 = room(20, 20)
g3 = room(20, 30)
put('b0', pack([background(g1, 0x305020), background(g2, 0x302020), background(g3, 0x102040)]))
put('l1', level(
    ['小心，怪物出没！'],
    [(240, 40), (240, 280)],
    [(HERO, 0x20, 240, 40, []),
     (MELEE, 0x800, 120, 150, [1, 1, 40]),
     (MELEE, 0x800, 160, 160, [1, 1, 40]),
     (ARCHER, 0x800, 380, 200, [2, 0, 40]),
     (CHEST, 0x1800, 60, 280, [0, 100]),
     (CHEST, 0x1800, 420, 280, [1, 2]),
     (EXIT, 0x20000, 240, 22, [50, 1, -1, 1, 0]),
     (EXIT, 0x20000, 240, 310, [2, 0, -1, 0, 0]),
     (49, 0x10800, 440, 280, [4, 0, 40]),
     (EXIT, 0x20000, 460, 40, [3, 0, -1, 0, 0])],
    [], difficulty=10))

# the boss levels, one after the other: 2 (boss 12), 42 (boss 38), 47 (boss 13)
def boss_level(boss, onward):
    exits = [(EXIT, 0x20000, 160, 22, [onward, 0, -1, 1, 0])] if onward else []
    return level([], [(160, 280)], [(HERO, 0x20, 160, 280, []), (boss, 0x10800, 160, 100, [3, 0, 40])] + exits, [])
put('l2', boss_level(12, 42))
put('l42', boss_level(38, 47))
put('l47', boss_level(13, 0))
# /b4 holds levels 41 to 47: 42 is entry 1, 47 entry 6
put('b4', pack([background(g2, 0x302020)] * 7))

# level 3, the flying stretch: sprite 19 flies 90 above the hero, the sprites 20 drift in its way
put('l3', level([], [(40, 400)],
    [(HERO, 0x20, 40, 400, []), (19, 0, 40, 310, []),
     (20, 0, 120, 310, []), (20, 0, 200, 310, []), (20, 0, 280, 310, []),
     (EXIT, 0x20000, 160, 470, [1, 1, -1, 0, 0])], [], active_map=3))

# the hero's sprite and the others: two cells each, the second for the open/used state
colors = {HERO: '#3060ff', NPC: '#20c020', SWITCH: ('#ffff00', '#808000'), GATE: ('#909090', 'none'),
          EXIT: '#402000', CHEST: ('#a06020', '#603010'), MELEE: '#e02020', 11: '#e02020', 18: '#e02020',
          39: '#e02020', 40: '#e02020', 41: '#e02020', 42: '#e04040', 43: '#e04040', 44: '#e04040',
          45: '#c02060', 46: '#c02060', 47: '#c02060', ARCHER: '#a020e0', 52: '#a020e0', 53: '#a020e0',
          2: ('#ffffff', '#ffe000'), 8: '#ff00ff', 12: '#ff6000', 13: '#ff6000', 38: '#ff6000',
          49: '#806040', 50: '#806040', 19: '#00e0e0', 20: '#e0e000', 28: '#c04000', 29: '#c04000',
          66: '#c04000', 60: '#c0c0c0', 64: '#80ffff', 67: '#4080ff', 68: '#ff80ff', 70: '#ffff80',
          71: '#80ff80', 72: '#ffffff', 73: '#ffc080', 75: '#404040', 76: '#ffd700'}
sizes = {GATE: (32, 16), SWITCH: (12, 12), CHEST: (16, 12), EXIT: (16, 4), 76: (8, 8), 73: (6, 6),
         2: (10, 10), 12: (28, 36), 13: (28, 36), 38: (28, 36), 49: (24, 24), 50: (24, 24)}
entries = []
for n in range(80):
    w, h = sizes.get(n, (14, 22))
    frames = 10 if n in (12, 13, 38, 49, 50) else 6
    anims = [[0] * frames for _ in range(33)]
    anims[1] = [1] * frames
    if n == 20:
        anims[1] = [0] * 20
    entries.append(s16(w, h) + u8(len(anims)) + b''.join(u8(len(a), *a) for a in anims))
    if n in colors:
        c = colors[n]
        png('s%d.png' % n, w, h, list(c) if isinstance(c, tuple) else [c, c])
put('a0', pack(entries))
png('t0.png', 16, 16, ['#3a7a3a', '#5a4a3a', '#6a5a4a'])
png('p0.png', 48, 32, ['#206080'])

# numbers
put('e', s16(10) + s16(*[0] * 10))
put('level.bin', s16(51) + u8(*[3] * 51))
put('enemy.bin', s16(12) + b''.join(s16(5 + r, 8 + r, 2, 40 + 5 * r, 90, 10) for r in range(12)))
put('ebox.bin', s16(10) + s16(*([3, -10, -24, 20, 24, 4, -10, -24, 20, 24] * 27)))
put('boss.bin', s16(3) + s32(40, 14, 4, 400, 90, 5, 20) + s32(60, 18, 6, 600, 90, 5, 26) + s32(80, 22, 8, 800, 90, 5, 30))
box = s16(3, -20, -30, 40, 36, 8, -20, -30, 40, 36)
put('b0.bin', s16(10) + box * 13)
# each holds the 13 rows the shared table can have; a boss that uses fewer repeats its own
put('b1.bin', s16(10) + box * 13)
put('b2.bin', s16(10) + box * 13)

# items: weapons, armour, accessories, 30 each: six kinds of five levels; a kind's levels share its id
recs = b''
for t in range(3):
    for i in range(30):
        kind, lv = i // 5, i % 5 + 1
        st = {'attack': 0, 'crit': 0, 'agility': 0, 'intellect': 0, 'vitality': 0, 'evasion': 0}
        if t == 0:
            st['attack'] = 4 * (kind + 1) + 2 * (lv - 1)
        elif t == 1:
            st['vitality'] = 3 * (kind + 1) + (lv - 1)
        else:
            key = ['attack', 'vitality', 'intellect', 'agility', 'crit', 'evasion'][kind]
            st[key] = 5 * lv
        # id, attack, level, hitRate, evasion, critRate, strength, agility, speed, intellect, vitality, count, value
        recs += s32(kind, st['attack'], lv, 0, st['evasion'], st['crit'], 0, st['agility'], 0,
                    st['intellect'], st['vitality'], 1, 100 * (kind + 1) * lv)
put('item.bin', s16(90) + recs)
pot = b''
for pid, (heal, rage, price, text) in enumerate([(50, 0, 50, '恢复50点生命'), (200, 0, 150, '恢复200点生命'),
                                                 (0, 30, 80, '恢复30点怒气'), (0, 100, 200, '恢复全部怒气'),
                                                 (9999, 100, 500, '完全恢复')]):
    pot += u8(pid) + s32(heal, rage) + s16(0) + s32(1, price) + utf(text)
put('potion.bin', s16(5) + pot)
