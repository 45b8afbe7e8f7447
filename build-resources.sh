#!/usr/bin/env bash
# Maven's generate-sources step: puts the AARs' classes on the class path, links the resources with
# Debian's aapt (R classes and the resource apk that Robolectric reads) and makes the replacement
# server's TLS key pair.
set -euo pipefail
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/tls"

# Maven puts no AAR on a class path: their classes go where javac and the tests find them.
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'assets/*' AndroidManifest.xml -d "$dir" || [ $? = 11 ]
done
for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
  [ -f "$jar" ] || continue
  unzip -qqo "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? = 11 ]   # 11: nothing but META-INF
done

# The app's assets and the libraries' (android-device-names ships its database there).
rm -rf "$target/assets" && mkdir -p "$target/assets"
for dir in "$target"/aar/*/assets; do
  if [ -d "$dir" ]; then cp -r "$dir"/. "$target/assets/"; fi
done
cp -r src/main/assets/. "$target/assets/"

# One aapt run over the app's and the libraries' resources. androidx.cardview keeps the R class that
# the first commit holds.
res=(-S src/main/res)
packages=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ "$package" = androidx.cardview ] || packages+=("$package")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melvovio.boost
PROPS

# One certificate for the six host names of the backend, trusted by the app's default trust.
if [ ! -f "$target/tls/truststore.p12" ]; then
  hosts=server.example,planning.example,boost.example,app.example,backend.example,files.example
  keytool -genkeypair -noprompt -keystore "$target/tls/server.p12" -storetype PKCS12 -storepass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
    -ext "SAN=dns:${hosts//,/,dns:}"
  keytool -exportcert -keystore "$target/tls/server.p12" -storepass changeit -alias server -file "$target/tls/server.cer"
  keytool -importcert -noprompt -keystore "$target/tls/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias server -file "$target/tls/server.cer"
fi
