#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that Maven fetched into the class folders,
# then Debian's aapt makes R for the app and its libraries, and the resource apk for Robolectric.
set -e
cd target
res=() pkgs=()
for a in aar/*.aar aar-test/*.aar; do
  d=unpacked/$(basename $a .aar) out=classes
  if [[ $a == aar-test/* ]]; then [ -f aar/$(basename $a) ] && continue; out=test-classes; fi
  rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qqo $j -d $out; done
  [ $out = classes ] || continue
  if [ -d $d/res ]; then
    find $d/res -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S $d/res)
  fi
  if [ -s $d/R.txt ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
rm -f {classes,test-classes}/META-INF/MANIFEST.MF
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F pani.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=info.cyrorel.pani\n' \
  "$PWD/pani.apk" "$(dirname "$PWD")/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
