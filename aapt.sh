#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy-dependencies put in target/aar: their classes go into
# target/classes, their res/ and package names to one aapt run that makes R and target/resources.apk.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d target/classes -x 'META-INF/*' > /dev/null 2>&1 || [ $? -eq 11 ]
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/resources.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
