#!/usr/bin/env python3
"""Takes entries off build/out-list.txt (they now compile): unlist.py ENTRY [ENTRY ...]
An ENTRY is a file or a folder (ending with /) relative to src/main/java or stubs/java.
Folder entries of the list are expanded to files as needed and the list is compressed again.
Safe to run from several helpers at once (file lock)."""
import fcntl, os, sys
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = base + '/build/out-list.txt'
HEAD = ("# Files and folders (relative to src/main/java and stubs/java) kept out of the build until they compile.\n"
        "# A folder ends with /, a folder's own files alone with /*. Parts shrink this list as their files join.\n")
def allfiles():
    res = set()
    for r in ('src/main/java', 'stubs/java'):
        root = os.path.join(base, r)
        for d, _, fs in os.walk(root):
            for f in fs:
                if f.endswith(('.java', '.kt')):
                    res.add(os.path.relpath(os.path.join(d, f), root))
    return res
def match(rel, o):
    if o.endswith('/*'):
        d = o[:-1]
        return rel.startswith(d) and '/' not in rel[len(d):]
    return rel.startswith(o) if o.endswith('/') else rel == o
def main(args):
    with open(LIST + '.lock', 'w') as lk:
        fcntl.flock(lk, fcntl.LOCK_EX)
        entries = [l.strip() for l in open(LIST) if l.strip() and not l.startswith('#')]
        files = allfiles()
        out = {f for f in files if any(match(f, e) for e in entries)}
        # keep entries naming files that do not exist yet (another helper may create them)
        missing = [e for e in entries if not e.endswith(('/', '/*')) and e not in files]
        before = len(out)
        out = {f for f in out if not any(match(f, a) for a in args)}
        missing = [e for e in missing if not any(match(e, a) for a in args)]
        anc = set()
        for f in files:
            parts = f.split('/')[:-1]
            for i in range(1, len(parts) + 1):
                anc.add('/'.join(parts[:i]) + '/')
        res, covered = [], []
        for d in sorted(anc, key=lambda x: (x.count('/'), x)):
            if any(d.startswith(c) for c in covered):
                continue
            sub = {f for f in files if f.startswith(d)}
            if sub and sub <= out:
                res.append(d); covered.append(d)
        rem = {f for f in out if not any(f.startswith(c) for c in covered)}
        for d in sorted({os.path.dirname(f) + '/' for f in rem}):
            direct = {f for f in files if f.startswith(d) and '/' not in f[len(d):]}
            if len(direct) > 3 and direct <= out:
                res.append(d + '*'); rem -= direct
        res += sorted(rem) + missing
        with open(LIST + '.tmp', 'w') as fh:
            fh.write(HEAD + ''.join(o + '\n' for o in sorted(set(res))))
        os.replace(LIST + '.tmp', LIST)
        print('took %d files off the out-list; %d files stay out' % (before - len(out), len(out)))
if __name__ == '__main__':
    main(sys.argv[1:])
