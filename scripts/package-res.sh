#!/usr/bin/env bash
# Packages src/main/res and src/main/assets into target/xingfutao.apk with Debian's aapt.
# The committed com.zh.dayifu.R is the R the code compiles against, so its numbers are kept:
# a public.xml (and the id items aapt wants for it) is derived from R.java for every resource
# that res/ holds, and the result is checked against R.java.
# usage: package-res.sh <framework-res.apk>  (RES_OUT, RES_APK: other work and output paths)
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
out=${RES_OUT:-target/res-build}
apk=${RES_APK:-target/xingfutao.apk}
rjava=src/main/java/com/zh/dayifu/R.java
rm -rf "$out" && mkdir -p "$out/gen" "$out/check" "$(dirname "$apk")"
mkdir -p src/main/assets
cp -r src/main/res "$out/res"

# type/name=0xid for every int in R.java outside styleable
rnames() {
  awk '/static final class /{t=$5} t!="styleable" && /public static final int [A-Za-z_0-9]+ *=/{
         s=$0; sub(/.*public static final int /,"",s); gsub(/[ ;]/,"",s); print t "/" s}' "$1"
}
rnames "$rjava" | sort > "$out/committed.txt"

# names aapt finds in res/, numbered freely
aapt package -f -m -J "$out/gen" -M src/main/AndroidManifest.xml -S "$out/res" -I "$framework"
rnames "$(find "$out/gen" -name R.java)" | sed 's/=.*//' | sort > "$out/held.txt"

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk -F'[/=]' 'NR==FNR{held[$1"/"$2]=1; next} ($1"/"$2) in held {
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3}' \
    "$out/held.txt" "$out/committed.txt"
  echo '</resources>'
} > "$out/res/values/public.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk -F'[/=]' 'NR==FNR{held[$1"/"$2]=1; next} $1=="id" && ($1"/"$2) in held {
      printf "  <item type=\"id\" name=\"%s\"/>\n", $2}' "$out/held.txt" "$out/committed.txt"
  echo '</resources>'
} > "$out/res/values/public_ids.xml"

aapt package -f -m -J "$out/check" -M src/main/AndroidManifest.xml -S "$out/res" -A src/main/assets \
  -I "$framework" -F "$apk"

# every resource res/ holds must carry R.java's number
rnames "$(find "$out/check" -name R.java)" | sort > "$out/built.txt"
wrong=$(comm -13 "$out/committed.txt" "$out/built.txt" || true)
if [ -n "$wrong" ]; then
  echo "resources missing from R.java or numbered otherwise:" >&2
  echo "$wrong" >&2
  exit 1
fi
