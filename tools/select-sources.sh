#!/usr/bin/env bash
# Lays out the main sources to compile: a tree of links to src/main/java, less the files and folders
# named in the pom's <cycle.excluded> (the part of the program that does not compile yet).
# Usage: select-sources.sh BASEDIR BUILD_DIR "EXCLUDED PATHS"
set -euo pipefail
BASEDIR=${1:?basedir}
OUT="${2:?build dir}/src-main"
rm -rf "$OUT"
mkdir -p "$OUT"
cp -rs "$BASEDIR/src/main/java/." "$OUT/"
for path in ${3:-}; do
  rm -rf "${OUT:?}/$path"
done
