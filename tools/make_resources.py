#!/usr/bin/env python3
"""Writes the UI layout data, UI images and placeholder art/music to src/main/resources/.

Run from anywhere: python3 tools/make_resources.py. Output is deterministic.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# ---------------------------------------------------------------- PNG writer
def png(w, h, pix, alpha=False):
    """pix(x, y) -> (r, g, b[, a]); returns PNG bytes (8-bit RGB or RGBA)."""
    raw = b''.join(b'\0' + bytes(c for x in range(w) for c in pix(x, y)) for y in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    ihdr = struct.pack('>IIBBBBB', w, h, 8, 6 if alpha else 2, 0, 0, 0)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', ihdr)
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def dark(c, f=0.6):
    return tuple(int(v * f) for v in c)


def box(w, h, col):
    """Filled rectangle with a 1 px darker border."""
    d = dark(col)
    return lambda x, y: d if x in (0, w - 1) or y in (0, h - 1) else col


# ---------------------------------------------------------------- UI atlas (ui_Res.bin)
CELL = 10      # each mark is 10x10, five of them in one 50x10 RGBA strip
CLEAR = (0, 0, 0, 0)


def mark(i, x, y):
    fx, fy = x + 0.5, y + 0.5          # pixel centre
    if i == 0:                          # OK: green square
        if 1 <= x <= 8 and 1 <= y <= 8:
            return (0, 110, 0, 255) if x in (1, 8) or y in (1, 8) else (40, 210, 40, 255)
    elif i == 1:                        # back / target cursor: red triangle pointing down
        if 1 <= fy <= 9 and abs(fx - 5) <= (9 - fy) * 4.5 / 8:
            return (230, 30, 30, 255)
    elif i in (2, 3):                   # yellow arrows: 2 left, 3 right
        t = (fx - 1) if i == 2 else (9 - fx)
        if 0 <= t <= 8 and abs(fy - 5) <= t * 4.5 / 8:
            return (250, 220, 0, 255)
    else:                               # coin: gold circle
        r = ((fx - 5) ** 2 + (fy - 5) ** 2) ** 0.5
        if r <= 4.6:
            return (150, 110, 0, 255) if r > 3.5 else (255, 200, 30, 255)
    return CLEAR


def atlas():
    return png(5 * CELL, CELL, lambda x, y: mark(x // CELL, x % CELL, y), alpha=True)


# ---------------------------------------------------------------- UI layout (uidata_176X220.bin)
# Each frame is a list of screen rectangles (x, y, w, h) on the 176x220 screen.
FULL = (0, 0, 176, 220)


def listing(title_w=60, extra=()):
    """Common list screen: bg, line, title, four rows, description box, scroll bar."""
    return [FULL, (4, 22, 168, 1), (6, 4, title_w, 16)] + \
        [(6, 30 + 20 * i, 154, 18) for i in range(4)] + \
        [(6, 114, 166, 90), (164, 30, 8, 78)] + list(extra)


def attrs():
    r = [FULL, (4, 22, 168, 1), (6, 4, 60, 16)]
    lab, val = (8, 32, 16), (44, 124, 16)
    for i, y in enumerate((30, 60, 92, 112, 132, 152, 172)):
        r += [(lab[0], y, lab[1], lab[2]), (val[0], y, val[1], val[2])]
        if i < 2:
            r.append((44, y + 18, 124, 6))   # HP / MP bars
    return r + [(44, 190, 124, 2)]          # exp bar


def places(n, right):
    ys = {1: [85], 2: [60, 110], 3: [40, 85, 130], 4: [34, 66, 98, 130]}[n]
    xs = (138, 152) if right else (38, 24)
    return [(xs[i % 2] - 16, y - 16, 32, 32) for i, y in enumerate(ys)]


SPOT = 12
FRAMES = {
    # main menu: [0] selected entry, [1] right arrow spot, [2] left arrow spot
    262144: [(48, 150, 80, 20), (132, 154, SPOT, SPOT), (32, 154, SPOT, SPOT)],
    # attribute screen
    65536: attrs(),
    # equipment: bg, line, title, 4 slot names, 4 worn items, description, scroll bar
    65792: [FULL, (4, 22, 168, 1), (6, 4, 60, 16)]
    + [(6, 30 + 20 * i, 40, 18) for i in range(4)]
    + [(48, 30 + 20 * i, 112, 18) for i in range(4)]
    + [(6, 114, 166, 90), (164, 30, 8, 78)],
    65793: listing(),
    66048: listing(),
    66304: listing(),
    66560: listing(),
    # game menu: full, panel, 4 rows, OK / back spots
    66816: [FULL, (44, 52, 88, 92)] + [(50, 60 + 19 * i, 76, 18) for i in range(4)]
    + [(2, 206, SPOT, SPOT), (162, 206, SPOT, SPOT)],
    # shop: list screen + coin spot + money value
    67072: listing(extra=[(104, 6, SPOT, SPOT), (118, 4, 52, 16)]),
    # shop amount window: box, name, amount, price, OK / back spots
    67073: [(28, 70, 120, 82), (32, 74, 112, 18), (36, 96, 108, 18), (36, 116, 108, 18),
            (30, 138, SPOT, SPOT), (134, 138, SPOT, SPOT)],
    # battle commands: full, bar, 5 cells, left / right arrow spots
    67328: [FULL, (0, 196, 176, 24)] + [(18 + 28 * i, 199, 28, 18) for i in range(5)]
    + [(4, 202, SPOT, SPOT), (160, 202, SPOT, SPOT)],
    # system menu: box, 4 rows
    68096: [(38, 50, 100, 120)] + [(48, 60 + 20 * i, 80, 18) for i in range(4)],
    # dialogue panels with name panel at left / right
    131072: [(0, 160, 176, 60), (2, 139, 64, 20)],
    131073: [(0, 160, 176, 60), (110, 139, 64, 20)],
    131074: [(24, 80, 128, 60)],          # dialog box
    131075: [(18, 50, 140, 120)],         # battle results
    131076: [FULL],                       # unused; an empty frame would break buildFrameCache
    131077: [(0, 96, 176, 28)],           # banner strip
}
# battle lists: panel, 4 rows, description box, scroll bar (over the command bar)
FRAMES[67584] = FRAMES[67840] = [(8, 60, 160, 134)] + [(12, 64 + 18 * i, 140, 18) for i in range(4)] \
    + [(12, 140, 152, 50), (154, 64, 8, 72)]
for n in range(4):
    FRAMES[196608 + n] = places(n + 1, True)    # heroes, right side
    FRAMES[196612 + n] = places(n + 1, False)   # enemies, left side


def uidata():
    defs = [(0, CELL * i, 0, CELL, CELL) for i in range(5)]   # image parts 0..4
    frames = {i: [(i, 0, 0)] for i in range(5)}                # group 0 state 0 frames 0..4
    rect_ids = {}
    for fid, rects in FRAMES.items():
        parts = []
        for x, y, w, h in rects:
            if (w, h) not in rect_ids:
                rect_ids[(w, h)] = len(defs)
                defs.append((-1, 0, 0, 0, w, h))
            parts.append((rect_ids[(w, h)], x + w // 2 - 88, y + h // 2 - 110))
        frames[fid] = parts

    out = [struct.pack('>h', len(defs))]
    for d in defs:
        out.append(struct.pack('>%dh' % (len(d) + 1), len(d), *d))
    tree = {}
    for fid, parts in frames.items():
        tree.setdefault(fid >> 16, {}).setdefault(fid >> 8 & 255, {})[fid & 255] = parts
    out.append(struct.pack('>h', max(tree) + 1))
    for g in range(max(tree) + 1):
        states = tree.get(g, {})
        out.append(struct.pack('>h', max(states) + 1 if states else 0))
        for s in range(max(states) + 1 if states else 0):
            fr = states.get(s, {})
            out.append(struct.pack('>h', max(fr) + 1 if fr else 0))
            for f in range(max(fr) + 1 if fr else 0):
                assert fr.get(f), 'frame %d/%d/%d is empty: buildFrameCache fails on it' % (g, s, f)
                flat = [v for p in fr[f] for v in p]
                out.append(struct.pack('>%dh' % (len(flat) + 1), len(flat), *flat))
    return b''.join(out)


# ---------------------------------------------------------------- placeholder art
SPRITES = [
    (16, 24, (40, 80, 220)),    # 0 hero on map
    (24, 32, (40, 80, 220)),    # 1 hero in battle
    (16, 24, (20, 170, 160)),   # 2 follower on map
    (24, 32, (20, 170, 160)),   # 3 follower in battle
    (32, 24, (140, 140, 140)),  # 4 wolf
    (16, 24, (240, 140, 30)),   # 5 shopkeeper
    (16, 24, (150, 60, 190)),   # 6 village elder
    (24, 32, (150, 20, 20)),    # 7 bandit
]


def tile(x, y):
    t, x = x // 16, x % 16
    if t == 0:    # grass with a few darker tufts
        return (30, 120, 30) if (x * 7 + y * 3) % 11 == 0 else (60, 170, 60)
    if t == 1:    # tree: dark green crown over a brown trunk
        if y >= 11:
            return (110, 70, 30) if 6 <= x <= 9 else (60, 170, 60)
        return (10, 70, 20) if (x - 7.5) ** 2 + (y - 5.5) ** 2 <= 42 else (60, 170, 60)
    if t == 2:    # sandy path
        return (190, 160, 100) if (x * 5 + y * 7) % 13 == 0 else (220, 195, 130)
    return (200, 230, 255) if (y % 8 == 3 and 2 <= (x + y) % 8 <= 5) else (40, 90, 200)   # water


def silent_midi():
    track = b'\x60\xff\x2f\x00'   # delta 96, end of track
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def main():
    os.makedirs(OUT, exist_ok=True)
    img = atlas()
    files = {
        'uidata_176X220.bin': uidata(),
        'ui_Res.bin': struct.pack('>hhhi', 1, 1, 0, len(img)) + img,
        'tiles.png': png(64, 16, tile),
    }
    for i, (w, h, col) in enumerate(SPRITES):
        files['sprite_%d.png' % i] = png(w, h, box(w, h, col))
    for i in range(3):
        files['BFBack_%d.mid' % i] = silent_midi()
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('%-20s %6d bytes' % (name, len(data)))


if __name__ == '__main__':
    main()
