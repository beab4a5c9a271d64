# Explodes the AARs that Maven copied into target/aar (main ones into target/classes, test ones
# into target/test-aar) and builds R and the resource table with Debian's aapt.
set -e
cd target
mkdir -p aar/x; res=() pkgs=()
for scope in main test; do
  out=$([ $scope = main ] && echo classes || echo test-aar)
  mkdir -p $out
  for aar in aar/$scope/*.aar; do
    d=aar/x/$(basename "$aar" .aar)
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    if [ $scope = main ] && [ -d "$d/res" ]; then
      sed -i -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g' -e '/android:lStar/d' "$d"/res/values*/*.xml
      res+=(-S "$d/res"); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
    fi
  done
done
rm -rf generated-sources/r; mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
core=generated-sources/r/androidx/core/R.java
i=$(sed -n 's/.*int ColorStateListItem_lStar=\([0-9]*\);/\1/p' $core)
sed -i "s/\(int ColorStateListItem_lStar=.*\)/\1 public static final int ColorStateListItem_android_lStar=$i;/" $core
mkdir -p test-aar/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=free.vpn.unblock.proxy.lamavpn\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-aar/com/android/tools/test_config.properties
