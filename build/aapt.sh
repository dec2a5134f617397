#!/bin/sh
# Makes R (com.misarel.hei.core, its extra packages and every AAR's package) and the resource APK
# with Debian's aapt against the API 29 framework. Called by the pom: aapt.sh <basedir> <target> <R dir> [<apk>]
set -e
base="$1"; target="$2"; gen="$3"; apk="${4:-$target/resources.ap_}"
mkdir -p "$gen"
res=""; pkgs="com.misarel.hei.community:com.misarel.hei.channel.firebase"
for d in "$target"/aar/*.aar.d; do
  # this aapt knows neither <id name=".."/> nor a format on a framework attribute in a styleable
  [ -d "$d/res/values" ] && [ ! -f "$d.fixed" ] && touch "$d.fixed" && sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d"/res/values/*.xml
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=""; [ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
echo "aapt: R for com.misarel.hei.core:$pkgs and $apk"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  $assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F "$apk" --extra-packages "$pkgs"
