#!/usr/bin/env bash
# Unpacks each .aar that Maven copied into target/aar, puts its classes on the classpath
# (target/classes), and makes R and the resource apk from src/main/res with Debian's aapt
# (packages aapt and android-framework-res).
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    (cd target/classes && jar xf "../../$dir/classes.jar")
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res -S target/aar/drawee/res --auto-add-overlay --extra-packages com.facebook.drawee \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F target/resources.ap_
