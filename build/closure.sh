#!/usr/bin/env bash
# What the given classes need from the out-list, and what stops it compiling: javac compiles the
# given files with the whole tree (src/main/java, stubs/java) as its source path, so it reads just
# the files they reach, directly or not. Needs a built target/ (mvn compile) for the class path.
#   build/closure.sh src/main/java/com/pelrofen/camcard/BcrApplication.java ...
# Writes target-closure/files.txt (the out-listed files reached: the set to take off the out-list
# together) and target-closure/errors.txt (errors per file); the full log is target-closure/javac.log.
# CLOSURE_DIR=... and BUILD_DIR=target-x (a built folder of ones own) keep helpers apart.
# Annotation processors run only on the named files, so a reached file that needs lombok (the sync
# code's @SneakyThrows) shows its checked exceptions as errors here; the Maven build has none.
set -u
cd "$(dirname "$0")/.."
B=${CLOSURE_DIR:-$PWD/target-closure}
T=${BUILD_DIR:-target}
mkdir -p "$B"
[ -s "$B/cp.txt" ] && [ "$B/cp.txt" -nt pom.xml ] || mvn -B -o -q dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" -Dmdep.includeScope=test >/dev/null
R=$(ls -d $T/generated-sources/*/ | tr '\n' ':')
rm -rf "$B/classes" && mkdir -p "$B/classes"
javac -d "$B/classes" -implicit:class -Xmaxerrs 100000 -nowarn -XDshould-stop.ifError=FLOW -verbose \
  -encoding UTF-8 -cp "$(cat "$B/cp.txt"):$T/classes" -sourcepath "src/main/java:stubs/java:$R" "$@" > "$B/javac.log" 2>&1
grep -aoE "parsing started [A-Za-z]+\[[^]]+\]" "$B/javac.log" | sed -E 's/.*\[//; s/\]$//; s|:|/|' | sed "s|$PWD/||" \
  | sed -E 's#^(src/main/java|stubs/java)/##' | sort -u \
  | while read -r f; do [ -e "$T/kt-src/$f" ] || echo "$f"; done > "$B/files.txt"
grep -aE "^[^ ].*\.java:[0-9]+: error" "$B/javac.log" | sed "s|$PWD/||" | cut -d: -f1 | sort | uniq -c | sort -rn > "$B/errors.txt"
echo "out-listed files reached: $(wc -l < "$B/files.txt"); errors: $(awk '{s+=$1} END {print s+0}' "$B/errors.txt") in $(wc -l < "$B/errors.txt") files"
