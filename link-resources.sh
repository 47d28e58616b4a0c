# Puts the AARs' classes in target/classes and links all resources with aapt into target/resources.ap_.
set -e
cd target
C=../node_modules/@capacitor/android/capacitor/src/main
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -q $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] || continue
  v=$d/res/values/values.xml
  # aapt 1 knows no <id>, nor lStar in API 29
  [ ! -f $v ] || sed -i 's/<id name=/<item type="id" name=/; /<attr name="android:lStar"\/>/d' $v
  S="$S -S $d/res" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S $C/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -A ../src/main/assets -A $C/assets \
  -F resources.ap_ -J generated-sources/r --custom-package com.getcapacitor.android --extra-packages ${P#:}
