#!/usr/bin/env bash
# The to-do list: compiles the whole tree, ignoring build/out-list.txt, and writes every javac and
# kotlinc error, sorted by file (paths under src/main/java or stubs/java), to target-errors/errors.txt.
# BUILD_DIR=... picks another build folder (helpers working side by side each take their own).
set -u
cd "$(dirname "$0")/.."
B=$PWD/${BUILD_DIR:-target-errors}
mkdir -p "$B"
mvn -B -DbuildDir="$B" -Dsources.mode=all -Dcompile.failOnError=false compile > "$B/java.log" 2>&1
mvn -B -DbuildDir="$B" -Dsources.mode=kotlin -Dmaven.main.skip=true compile > "$B/kotlin.log" 2>&1
python3 - "$B" <<'PY'
import os, re, sys
b = sys.argv[1]
root = os.getcwd()
def own(p):
    rel = p.split('/kt-src/', 1)[-1]
    for r in ('src/main/java', 'stubs/java'):
        if os.path.exists(os.path.join(root, r, rel)):
            return r + '/' + rel
    return rel
errs = []
cur = None
for line in open(os.path.join(b, 'java.log'), errors='replace'):
    m = re.match(r'\[(?:ERROR|WARNING)\] (/\S+\.java):\[(\d+),(\d+)\] (.*)', line)
    if m:
        cur = [own(m.group(1)), int(m.group(2)), int(m.group(3)), m.group(4).rstrip()]
        errs.append(cur)
    elif cur and line.startswith('  ') and not line.startswith('  at '):
        cur[3] += ' | ' + line.strip()
    else:
        cur = None
for line in open(os.path.join(b, 'kotlin.log'), errors='replace'):
    m = re.match(r'\[ERROR\] file://(/\S+\.kt):(\d+):(\d+) (.*)', line)
    if m:
        errs.append([own(m.group(1)), int(m.group(2)), int(m.group(3)), m.group(4).rstrip()])
seen = set()
out = []
for e in sorted(errs):
    k = tuple(e)
    if k in seen: continue
    seen.add(k)
    out.append('%s:%d:%d: %s' % tuple(e))
open(os.path.join(b, 'errors.txt'), 'w').write('\n'.join(out) + '\n')
files = len({e[0] for e in errs})
print('%d errors in %d files: %s' % (len(out), files, os.path.join(b, 'errors.txt')))
PY
