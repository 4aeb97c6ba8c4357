#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars/{main,test}, puts their classes on the
# class paths (target/classes, target/test-classes), and runs Debian's aapt over the app's
# res and theirs: app.dwzs.R plus a small R for each library, and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 = aar, $2 = classes dir
  local a=$1 d="$T/aar/$(basename "$1" .aar)"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    # aapt v1 reads no <id name=".."/> and knows no android:lStar (API 31)
    [ ! -d "$d/res" ] || find "$d/res" -name '*.xml' -path '*values*' | xargs -r sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\s*\/>/d'
    touch "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/*'; done
  return 0
}

libs=()
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; libs+=("$T/aar/$(basename "$a" .aar)"); done
for a in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

ap="$T/resources.ap_"
if [ -f "$ap" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$T"/aars/main -newer "$ap" 2>/dev/null | head -1)" ]; then
  exit 0
fi
res=(-S src/main/res)
for d in "${libs[@]}"; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" \
  -J "$T/generated-sources/r" -F "$ap.tmp" --output-text-symbols "$T"

# One R per library with the names of its R.txt and the values of the app's R.txt.
for d in "${libs[@]}"; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != app.dwzs ] || continue
  out="$T/generated-sources/r/${pkg//.//}/R.java"
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); v[k] = $0; next }
    { k = $2 " " $3
      if (!(k in v)) { a = k; sub(/_android_/, "_", a); if (a in v) v[k] = v[a]; else next }
      t[$2] = t[$2] "    public static final " $1 " " $3 " = " v[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (c in t) print "  public static final class " c " {\n" t[c] "  }"
          print "}" }' "$T/R.txt" "$d/R.txt" > "$out"
done
mv "$ap.tmp" "$ap"
