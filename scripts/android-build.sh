#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, makes the
# resources that Debian's aapt 10 can read out of theirs, compiles all resources into one table
# (R for the app, its extra packages and every AAR package, with the same ids, plus the resource
# APK that Robolectric reads) and prepares the server stand-in's hosts file and certificates.
set -euo pipefail
base=$1; target=$2; stub_ip=$3
cd "$base"
aars=$(tr ':' '\n' < "$target/aar-classpath.txt" | grep '\.aar$' || true)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_dirs=(); packages=(tz.ac.eastc.soka tz.co.soka.comments)
for aar in $aars; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    out="$target/classes"; case "$aar" in */androidx/test/*) out="$target/test-classes";; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
      rm -rf "$dir"/res/*-v3[0-9]*
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

apk="$target/resources.ap_"
if [ ! -f "$apk" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$apk" 2>/dev/null | head -1)" ]; then
  rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
  aapt package -f --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_dirs[@]}" \
    -m -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$apk"
fi

# server stand-in: hosts file (all the app's host names on one loopback address) and a certificate for them
stub="$target/stub"; mkdir -p "$stub"
hosts=$(grep -v '^#' stubs/hosts.txt | tr -s ' \n' ' ')
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$stub_ip $h"; done; } > "$stub/hosts"
if [ ! -f "$stub/truststore.p12" ]; then
  san=$(for h in $hosts localhost; do printf 'dns:%s,' "$h"; done)"ip:$stub_ip"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$stub/keystore.p12" -storepass changeit -keypass changeit >/dev/null
  keytool -exportcert -alias stub -keystore "$stub/keystore.p12" -storepass changeit -file "$stub/stub.cer" >/dev/null
  keytool -importcert -noprompt -alias stub -file "$stub/stub.cer" -storetype PKCS12 \
    -keystore "$stub/truststore.p12" -storepass changeit >/dev/null
fi
