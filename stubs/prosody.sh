#!/usr/bin/env bash
# Stand-in IM server: Debian's prosody with stubs/prosody.cfg.lua on 127.0.0.1:5222.
#   bash stubs/prosody.sh start            start it (unless it runs) and wait until it answers
#   bash stubs/prosody.sh stop
#   bash stubs/prosody.sh register USER PASSWORD   make or reset the IM account USER@im.voiceapp.example
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
cfg="$here/prosody.cfg.lua"
run="$here/run/prosody"
answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
case "${1:-}" in
start)
  mkdir -p "$run"
  answers || prosody --config "$cfg" -D
  for _ in $(seq 50); do answers && exit 0; sleep 0.2; done
  echo "prosody did not start, see $run/prosody.log" >&2
  exit 1 ;;
stop)
  if [ -f "$run/prosody.pid" ]; then kill "$(cat "$run/prosody.pid")" 2>/dev/null || true; fi ;;
register)
  prosodyctl --config "$cfg" register "$2" im.voiceapp.example "$3" ;;
*)
  echo "usage: $0 start|stop|register USER PASSWORD" >&2
  exit 2 ;;
esac
