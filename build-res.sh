#!/usr/bin/env bash
# Run by the build (generate-sources): links the app's and the AARs' resources with Debian's aapt2
# into target/resources.apk (Robolectric loads it), makes R for the app, magicx.ad and each AAR's
# package, and puts the AARs' classes where compile and tests see them (target/classes).
set -euo pipefail
t=target
rm -rf $t/res $t/r && mkdir -p $t/res $t/r $t/classes
pkgs=magicx.ad
libs=()
for aar in $t/aar/*.aar; do
  d=$t/res/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$d.zip"
    libs+=(-R "$d.zip")
  fi
done
aapt2 compile --dir src/main/res -o $t/res/app.zip
aapt2 link -o $t/resources.apk --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk "${libs[@]}" -R $t/res/app.zip \
  --java $t/r --extra-packages "$pkgs"
javac -nowarn -d $t/classes $(find $t/r -name R.java)
