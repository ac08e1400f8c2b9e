#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aars on the class paths (their classes.jar and libs/*.jar
# unpacked into target/classes, test-only ones into target/test-classes) and runs aapt v1 over the
# app's res and the AARs' res: R.java of every package into target/generated-sources/r, and the
# resource apk that Robolectric reads into target/resources.ap_.
set -euo pipefail
T=$1
BASE=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x
stamp=$(ls "$T/aars/main" "$T/aars/all" | sha1sum | cut -c1-40)
if [ "$(cat "$T/aars.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$X" "$T/classes" "$T/test-classes"
  mkdir -p "$X" "$T/classes" "$T/test-classes"
  unpack() { # aar, class dir
    local name d j
    name=$(basename "$1" .aar); d=$X/$name
    unzip -q -o "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      rm -rf "$d/cls"; unzip -q -o "$j" -d "$d/cls"
      if [ -d "$d/cls/META-INF" ]; then
        for m in "$d"/cls/META-INF/*.kotlin_module; do [ -f "$m" ] && mv "$m" "$d/cls/META-INF/${name}_$(basename "$m")"; done
        if [ -d "$d/cls/META-INF/services" ]; then
          mkdir -p "$2/META-INF/services"
          for s in "$d"/cls/META-INF/services/*; do cat "$s" >> "$2/META-INF/services/$(basename "$s")"; echo >> "$2/META-INF/services/$(basename "$s")"; done
          rm -rf "$d/cls/META-INF/services"
        fi
      fi
      cp -r "$d/cls/." "$2/"; rm -rf "$d/cls"
    done
  }
  for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
  for a in "$T"/aars/all/*.aar; do [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"; done
  python3 "$BASE/build/fix_aar_res.py" "$X"
  echo "$stamp" > "$T/aars.stamp"
fi
S=(-S "$BASE/src/main/res"); P=com.veldalio.radio.player:com.veldalio.radio.settings
for d in "$X"/*/; do
  [ -f "$T/aars/main/$(basename "$d").aar" ] || continue
  [ -d "$d/res" ] && S+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
# The app's id is the manifest's package (com.veldalio.radio.p4); its R stays where the code imports it.
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.veldalio.radio.app --extra-packages "$P" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# android:lStar (API 31) is not in that framework-res.apk, so aapt left it out of ColorStateListItem;
# androidx.core reads it at its index there. Put it back with the id it has at sdk 35.
grep -rl 'int\[\] ColorStateListItem = ' "$T/generated-sources/r" | xargs perl -0pi -e '
  s/(int\[\] ColorStateListItem = \{\s*0x010101a5, 0x0101031f, )(0x7f)/${1}0x01010647, $2/;
  s/ColorStateListItem_alpha = 2;/ColorStateListItem_alpha = 3;/;
  s/ColorStateListItem_lStar = 3;/ColorStateListItem_lStar = 4;\n        public static final int ColorStateListItem_android_lStar = 2;/'
