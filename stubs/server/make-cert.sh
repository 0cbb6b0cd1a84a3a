#!/bin/bash
# Makes the stub server's self-signed certificate for every name in ./hosts (target/server.p12)
# and a trust store holding it (target/truststore.p12) that the app's test JVM is given.
set -e
cd "$(dirname "$0")"
mkdir -p target
[ target/truststore.p12 -nt hosts ] && exit 0
rm -f target/server.p12 target/truststore.p12 target/server.crt
san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
  -ext "SAN=$san" -storetype PKCS12 -keystore target/server.p12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore target/server.p12 -storepass changeit -file target/server.crt
keytool -importcert -noprompt -alias stub -file target/server.crt -storetype PKCS12 \
  -keystore target/truststore.p12 -storepass changeit
