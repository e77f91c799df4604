#!/usr/bin/env bash
# Runs a command with the stand-ins up: starts a throwaway PostgreSQL cluster and server.js on
# 127.0.0.1, waits for them, runs the command given, then stops both.
set -euo pipefail
stubs="$(cd "$(dirname "$0")" && pwd)"
pg_bin=/usr/lib/postgresql/15/bin
data=$(mktemp -d /tmp/skinstudio-pg.XXXXXX)
chown postgres "$data"
as_pg() { runuser -u postgres -- "$@"; }
node_pid=
cleanup() {
  if [ -n "$node_pid" ]; then kill "$node_pid" 2>/dev/null || true; wait "$node_pid" 2>/dev/null || true; fi
  as_pg "$pg_bin/pg_ctl" -D "$data" -m fast stop >/dev/null 2>&1 || true
  rm -rf "$data"
}
trap cleanup EXIT

as_pg "$pg_bin/initdb" -D "$data" -A trust -U postgres >/dev/null
as_pg "$pg_bin/pg_ctl" -D "$data" -o "-p 5433 -k /tmp -c listen_addresses=127.0.0.1" -l "$data/log" -w start >/dev/null
as_pg psql -h 127.0.0.1 -p 5433 -U postgres -q -c "CREATE ROLE skinstudio LOGIN PASSWORD 'skinstudio'" -c "CREATE DATABASE skinstudio OWNER skinstudio"

(cd "$data" && exec node "$stubs/server.js") > "$data/stubs.log" 2>&1 &
node_pid=$!
for _ in $(seq 1 120); do
  grep -q "stand-ins listening" "$data/stubs.log" && break
  kill -0 "$node_pid" 2>/dev/null || { cat "$data/stubs.log"; exit 1; }
  sleep 0.5
done
grep -q "stand-ins listening" "$data/stubs.log" || { cat "$data/stubs.log"; exit 1; }

"$@"
