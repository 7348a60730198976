#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes where javac (target/classes) and the tests (target/test-classes, for the
# androidx.test ones) see them, compiles src/main/res and src/main/assets with the AARs' res/
# into com.galtatra.R and target/resources.ap_ with aapt, and builds the billing service's
# binder interface with aidl.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r $t/generated-sources/aidl
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/generated-sources/aidl
res=() packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  case $name in androidx.test*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $classes; fi
  done
  if [ $classes = $t/classes ] && [ -s "$dir/R.txt" ]; then
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --custom-package com.galtatra \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
aidl -Istubs/billing/api -o$t/generated-sources/aidl stubs/billing/api/com/android/vending/billing/IInAppBillingService.aidl
