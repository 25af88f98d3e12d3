#!/usr/bin/env python3
"""Builds the game's dictionaries (src/main/assets/*.dat) from Debian word lists.

Needs: apt-get install -y wbritish wamerican wbritish-large wamerican-large wfrench witalian
       wspanish wngerman wdutch wpolish
Run:   python3 tools/dictionaries/build_dat.py [asset names...]   (from the project root; all by default)

File layout (read by DawgMoveGenerator.readNodes): uint32 LE node count N, then N uint32 LE nodes.
Node: bits 0-7 letter byte (Latin-1; Windows-1250 for Polish), bit 8 last sibling, bit 9 end of
word, bits 10-31 first child. Node 0 is unused, nodes 1..K are the root letters in the order of
DawgMoveGenerator.initLetterIndex, sibling lists are sorted; equal sub-trees are shared (DAWG).
"""
import array
import os
import sys
import unicodedata

AZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
# Root letters per language, as DawgMoveGenerator.initLetterIndex numbers them.
ROOTS = {
    "en": AZ, "fr": AZ, "it": AZ, "nl": AZ,
    "de": AZ + "\u00c4\u00d6\u00dc",
    "es": "ABCDEFGHIJLMNOPQRSTUVXYZ\u00d1",
    "pl": "ABCDEFGHIJKLMNOPRSTUWYZ\u00d3\u0106\u0118\u0141\u015a\u0179\u017b",
}
# Letters a word may hold but not start with (no root node).
INNER = {"pl": "\u0104\u0143"}
LIGATURES = {"\u0152": "OE", "\u00c6": "AE"}

# asset, language, Debian list, longest word kept (basic lists cut from a full list: 8)
DICTS = [
    ("sowpods2024.dat", "en", "british-english-large", 15),
    ("nwl23.dat", "en", "american-english-large", 15),
    ("en_37k.dat", "en", "british-english", 15),
    ("fr_2024.dat", "fr", "french", 15),
    ("fr_46k.dat", "fr", "french", 8),
    ("it_2025.dat", "it", "italian", 15),
    ("it_50k.dat", "it", "italian", 8),
    ("fise.dat", "es", "spanish", 15),
    ("es_61k.dat", "es", "spanish", 8),
    ("de.dat", "de", "ngerman", 15),
    ("de_35k.dat", "de", "ngerman", 8),
    ("nl.dat", "nl", "dutch", 15),
    ("nl_43k.dat", "nl", "dutch", 8),
    ("pl.dat", "pl", "polish", 15),
    ("pl_38k.dat", "pl", "polish", 8),
]


def to_alphabet(word, lang):
    """The word in the language's upper-case alphabet, or None when it is left out."""
    # Capitals mark proper nouns, except in German where every noun has one.
    if not word.islower() and not (lang == "de" and word[0].isupper() and word[1:].islower()):
        return None
    alphabet = ROOTS[lang] + INNER.get(lang, "")
    out = ""
    for c in word.upper():
        if c not in alphabet:
            c = LIGATURES.get(c) or unicodedata.normalize("NFD", c)[0]
        out += c
    if not 2 <= len(out) <= 15 or out[0] not in ROOTS[lang] or any(c not in alphabet for c in out):
        return None
    return out


def build(words, lang):
    """Node words of a minimal DAWG over the sorted, distinct words (Daciuk's incremental method)."""
    register = {}  # state (tuple of (letter, end, child id)) -> id

    def freeze(edges):
        return register.setdefault(tuple(edges), len(register) + 1) if edges else 0

    path = [[]]  # path[i]: edges of the unfrozen node after i letters; the last edge leads to path[i+1]
    previous = ""
    for word in words:
        common = 0
        while common < min(len(word), len(previous)) and word[common] == previous[common]:
            common += 1
        while len(path) > common + 1:
            state = freeze(path.pop())
            path[-1][-1] = (path[-1][-1][0], path[-1][-1][1], state)
        for c in word[common:]:
            path[-1].append((c, False, None))
            path.append([])
        path[-2][-1] = (word[-1], True, None)
        previous = word
    while len(path) > 1:
        state = freeze(path.pop())
        path[-1][-1] = (path[-1][-1][0], path[-1][-1][1], state)
    roots = {c: child for c, _, child in path[0]}

    codec = "cp1250" if lang == "pl" else "latin-1"
    states = sorted(register.items(), key=lambda item: item[1])
    start = {0: 0}
    n = 1 + len(ROOTS[lang])
    for edges, state in states:
        start[state] = n
        n += len(edges)
    if n - 1 >= 1 << 22:
        raise ValueError("too many nodes: %d" % n)

    def node(c, end, child, last):
        return c.encode(codec)[0] | (0x100 if last else 0) | (0x200 if end else 0) | (start[child] << 10)

    nodes = array.array("I", [n])
    nodes.append(0)
    for i, c in enumerate(ROOTS[lang]):
        nodes.append(node(c, False, roots.get(c, 0), i == len(ROOTS[lang]) - 1))
    for edges, _ in states:
        for i, (c, end, child) in enumerate(edges):
            nodes.append(node(c, end, child, i == len(edges) - 1))
    if sys.byteorder != "little":
        nodes.byteswap()
    return nodes


def main(names):
    out_dir = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "src", "main", "assets")
    for asset, lang, source, longest in DICTS:
        if names and asset not in names:
            continue
        with open(os.path.join("/usr/share/dict", source), encoding="utf-8") as f:
            words = {to_alphabet(line.strip(), lang) for line in f if line.strip()}
        words = sorted(w for w in words if w and len(w) <= longest)
        nodes = build(words, lang)
        with open(os.path.join(out_dir, asset), "wb") as f:
            nodes.tofile(f)
        print("%s: %d words, %d nodes" % (asset, len(words), nodes[0]))


if __name__ == "__main__":
    main(sys.argv[1:])
