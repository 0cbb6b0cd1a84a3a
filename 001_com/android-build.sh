#!/bin/bash
# Unpacks the AARs and the ViewPagerIndicator apklib, builds R and the resource package with aapt,
# and writes Robolectric's test_config.properties with this checkout's paths. Run by the pom.
set -e
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p src/main/assets $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res_dirs=(-S src/main/res)
packages=com.jalsafen.referralprogram.aphone:com.jalsafen.nielsenplayer
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      case "$(basename "$dir")" in
        androidx.*) unzip -qo "$dir/classes.jar" -d $T/test-classes ;;
        *) unzip -qo "$dir/classes.jar" -d $T/classes ;;
      esac
    fi
  fi
  case "$(basename "$dir")" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done

VPI=$T/apklib/viewpagerindicator
if [ ! -d $VPI ]; then
  mkdir -p $VPI; unzip -qo $T/apklib/viewpagerindicator.apklib -d $VPI; rm -rf $VPI/libs
  sed -i 's/hasDividerBeforeChildAt(/hasIcsDividerBeforeChildAt(/g' $VPI/src/com/viewpagerindicator/IcsLinearLayout.java
fi
res_dirs+=(-S $VPI/res)
packages=$packages:com.viewpagerindicator

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/apptrailers.ap_ --extra-packages $packages

rm -rf $T/classes/META-INF $T/test-classes/META-INF
base=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$T/apptrailers.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.evdavex.apptrailers
PROPS
