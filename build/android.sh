#!/bin/bash
# Unpacks the AAR dependencies (their classes onto the class path, their resources for aapt) and links every
# resource with Debian's aapt, which writes the R classes and the resource package that Robolectric loads.
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpack() { # folder of copied AARs, class folder to fill
  find "$1" -name '*.aar' 2>/dev/null | sort | while read -r aar; do
    d=$target/aar/$(basename "$aar" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
    mkdir -p "$2"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
[ -f "$target/aar/.unpacked" ] || { unpack "$target/aars/main" "$target/classes"; unpack "$target/aars/test" "$target/test-classes"; touch "$target/aar/.unpacked"; }

res=(-S "$base/src/main/res") packages=at.privatra.sdk.ui
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] || continue
  out=$target/aar-res/$(basename "$d")
  if [ ! -d "$out" ]; then
    mkdir -p "$out"; cp -r "$d/res/." "$out"; rm -rf "$out"/*-v3[0-9]*
    find "$out" -path '*/values*/*.xml' -exec perl -0pi -e '
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g; s{<attr format="[^"]*"\s+(name="android:)}{<attr $1}g;
      s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="fraction">$2</item>}g;' {} +
    find "$out" -path '*/layout*/*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
    for f in $(grep -rhoP '<item name="\K[^"]+(?=" type="fraction")' "$out" | sort -u); do
      grep -rl "@dimen/$f<" "$out" | xargs -r sed -i "s|@dimen/$f<|@fraction/$f<|g"
    done
  fi
  res+=(-S "$out")
  if [ -s "$d/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
