#!/usr/bin/env bash
# Unpacks each AAR into target/aar/<name>/ (its res/ and manifest go to aapt) and its classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar)
  if [ ! -f "$d/AndroidManifest.xml" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d classes
  fi
done
exit 0
