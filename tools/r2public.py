#!/usr/bin/env python3
"""Pins the resources that the res dirs define to the ids the hand-written R.java gives them.

Usage: r2public.py R.java OUT.xml RESDIR [RESDIR...]
       r2public.py --compare HAND_R.java AAPT_R.java
R.java entries that no res dir defines are skipped: only the resources the code uses exist.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

FIELD = re.compile(r'public\s+static\s+(?:final\s+)?int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;')
CLASS = re.compile(r'public\s+static\s+final\s+class\s+(\w+)')
VALUE_TAGS = {'string', 'color', 'dimen', 'style', 'bool', 'integer', 'plurals', 'drawable', 'fraction'}
ARRAY_TAGS = {'string-array', 'integer-array', 'array'}


def read_r(path):
    fields, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = CLASS.search(line)
        if m:
            kind = m.group(1)
            continue
        m = FIELD.search(line)
        if m and kind and kind != 'styleable':
            fields[(kind, m.group(1))] = int(m.group(2), 0)
    return fields


def read_res(dirs):
    defined, layout_ids = set(), set()
    for top in dirs:
        if not os.path.isdir(top):
            continue
        for sub in sorted(os.listdir(top)):
            folder = os.path.join(top, sub)
            kind = sub.split('-')[0]
            for name in sorted(os.listdir(folder)):
                path = os.path.join(folder, name)
                if kind == 'values':
                    if name == 'public.xml':
                        continue
                    for el in ET.parse(path).getroot().iter():
                        n = el.get('name')
                        if n is None:
                            continue
                        if el.tag in VALUE_TAGS:
                            defined.add((el.tag, n))
                        elif el.tag in ARRAY_TAGS:
                            defined.add(('array', n))
                        elif el.tag == 'item' and el.get('type'):
                            defined.add((el.get('type'), n))
                        elif el.tag == 'attr' and not n.startswith('android:'):
                            defined.add(('attr', n))
                            for child in el:
                                if child.tag in ('enum', 'flag') and child.get('name'):
                                    defined.add(('id', child.get('name')))
                else:
                    defined.add((kind, name.split('.')[0]))
                    if name.endswith('.xml'):
                        text = open(path, encoding='utf-8').read()
                        layout_ids.update(re.findall(r'@\+id/(\w+)', text))
    return defined, layout_ids


def main(argv):
    if argv[1] == '--compare':
        hand, aapt = read_r(argv[2]), read_r(argv[3])
        bad = [(k, v, aapt[k]) for k, v in hand.items() if k in aapt and aapt[k] != v]
        for k, v, w in bad:
            print('MISMATCH %s/%s: R.java 0x%08x, aapt 0x%08x' % (k[0], k[1], v, w))
        print('%d ids checked, %d mismatches' % (len([k for k in hand if k in aapt]), len(bad)))
        return 1 if bad else 0
    fields = read_r(argv[1])
    defined, layout_ids = read_res(argv[3:])
    names = {(k, n.replace('.', '_')): n for k, n in defined}
    declared_ids = {n for k, n in defined if k == 'id'}
    out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for n in sorted(layout_ids - declared_ids):
        if ('id', n) in fields:
            out.append('  <item type="id" name="%s"/>' % n)
    for (kind, field), rid in sorted(fields.items(), key=lambda kv: kv[1]):
        res = names.get((kind, field))
        if res is None and not (kind == 'id' and field in layout_ids):
            continue
        out.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, res or field, rid))
    out.append('</resources>')
    os.makedirs(os.path.dirname(os.path.abspath(argv[2])), exist_ok=True)
    with open(argv[2], 'w', encoding='utf-8') as f:
        f.write('\n'.join(out) + '\n')
    return 0


if __name__ == '__main__':
    sys.exit(main(sys.argv))
