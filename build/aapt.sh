#!/bin/sh
# Makes R (com.misarel.hei.core, its extra packages and every AAR's package) and the resource APK
# with Debian's aapt against the API 29 framework. Called by the pom: aapt.sh <basedir> <target> <R dir>
set -e
base="$1"; target="$2"; gen="$3"
mkdir -p "$gen"
res=""; pkgs="com.misarel.hei.community:com.misarel.hei.channel.firebase"
for d in "$target"/aar/*.aar.d; do
  # this aapt knows neither <id name=".."/> nor a format on a framework attribute in a styleable
  [ -d "$d/res/values" ] && sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d"/res/values/*.xml
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
echo "aapt: R for com.misarel.hei.core:$pkgs and $target/resources.ap_"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F "$target/resources.ap_" --extra-packages "$pkgs"
