#!/usr/bin/env bash
# Installs what the build, the tests and the stand-ins need on a fresh Debian machine: aapt and
# the framework resources it links against, PostgreSQL for the Parse Server, and the stand-ins'
# node packages.
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
[ -x /usr/lib/postgresql/15/bin/initdb ] || need+=(postgresql)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
