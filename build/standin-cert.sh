#!/bin/bash
# Makes the stand-in servers' self-signed certificate (never committed) and a trust store that
# holds it, for -Djavax.net.ssl.trustStore.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/standin
[ -f $dir/truststore.p12 ] && exit 0
mkdir -p $dir
rm -f $dir/keystore.p12 $dir/standin.crt
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/standin/hosts)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -keystore $dir/keystore.p12 -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore $dir/keystore.p12 -storepass standin -file $dir/standin.crt
keytool -importcert -noprompt -alias standin -file $dir/standin.crt -keystore $dir/truststore.p12 \
    -storetype PKCS12 -storepass standin
