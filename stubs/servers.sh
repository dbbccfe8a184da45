#!/usr/bin/env bash
# Starts or stops the stand-in servers the app talks to (see stubs/hosts): the backend (stubs/server),
# the IM server and the SIP PBX. Pids and logs go to stubs/run/. "start" waits until each one answers.
# Usage: bash stubs/servers.sh start|stop
set -euo pipefail
cd "$(dirname "$0")"
RUN=$PWD/run
mkdir -p "$RUN"

# The command the backend runs, followed by "<user> <domain> <password>", to create a new user's IM account.
IM_REGISTER="prosodyctl --config $PWD/prosody.cfg.lua register"
IM_DOMAIN=im.voiceapp.example

running() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }

# wait_for NAME COMMAND...: retries COMMAND for up to 60 s while server NAME stays alive.
wait_for() {
  local name=$1; shift
  for _ in $(seq 120); do
    if "$@" 2>/dev/null; then echo "$name is up"; return 0; fi
    if ! running "$name"; then echo "$name died; see $RUN/$name.log" >&2; tail -20 "$RUN/$name.log" >&2; return 1; fi
    sleep 0.5
  done
  echo "$name did not answer; see $RUN/$name.log" >&2
  return 1
}

# http_ok PORT: an HTTP request to 127.0.0.1:PORT gets a 200 (plain http only).
http_ok() {
  exec 3<>"/dev/tcp/127.0.0.1/$1" && printf 'GET /images/ping.png HTTP/1.0\r\nHost: rest.voiceapp.example\r\n\r\n' >&3 &&
    head -1 <&3 | grep -q ' 200 '
}

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

import_cert() {
  keytool -importcert -noprompt -alias backend -file "$RUN/server.crt" -storetype JKS \
    -keystore "$RUN/truststore.jks" -storepass changeit >/dev/null 2>&1
}

start_backend() {
  if running backend; then echo "backend already running"; return 0; fi
  if port_open 443; then
    echo "backend already answering (started from another checkout); trusting its certificate"
    keytool -printcert -rfc -sslserver 127.0.0.1:443 >"$RUN/server.crt"
    rm -f "$RUN/truststore.jks"
    import_cert
    return 0
  fi
  javac -nowarn -d "$RUN/classes" server/Backend.java
  # A self-signed certificate for every host in stubs/hosts; the app's JVM trusts it through truststore.jks.
  local san
  san=$(awk '/^[0-9]/ {printf "dns:%s,", $2}' hosts)ip:127.0.0.1
  rm -f "$RUN/server.jks" "$RUN/truststore.jks" "$RUN/server.crt"
  keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 -storetype JKS \
    -dname "CN=rest.voiceapp.example, O=Stand-in backend" -ext "SAN=$san" \
    -keystore "$RUN/server.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias backend -keystore "$RUN/server.jks" -storepass changeit -file "$RUN/server.crt" >/dev/null 2>&1
  import_cert
  nohup java -Dim.register="$IM_REGISTER" -cp "$RUN/classes" Backend "$PWD/data" "$RUN" >"$RUN/backend.log" 2>&1 &
  echo $! >"$RUN/backend.pid"
  wait_for backend http_ok 80
  wait_for backend port_open 443
}

# IM server: Debian's prosody with prosody.cfg.lua on 127.0.0.1:5222; the data's users get their
# accounts, named by their "username", with their passwords.
start_im() {
  if running im; then echo "im already running"
  elif port_open 5222; then echo "im already answering (started from another checkout)"
  else
    mkdir -p "$RUN/prosody"
    nohup prosody --config "$PWD/prosody.cfg.lua" -F >"$RUN/im.log" 2>&1 &
    echo $! >"$RUN/im.pid"
    wait_for im port_open 5222
  fi
  python3 -c 'import json, sys; [print(u["username"], u["password"]) for u in json.load(open(sys.argv[1]))]' \
      data/users.json | while read -r user password; do
    $IM_REGISTER "$user" "$IM_DOMAIN" "$password" >/dev/null
  done
}

# sip_ok: an OPTIONS request over UDP to 127.0.0.1:5060 (sent as one datagram) gets a SIP response.
sip_ok() {
  local msg
  printf -v msg 'OPTIONS sip:sip.voiceapp.example SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:9;rport;branch=z9hG4bKping%s\r\nFrom: <sip:ping@sip.voiceapp.example>;tag=1\r\nTo: <sip:sip.voiceapp.example>\r\nCall-ID: ping%s\r\nCSeq: 1 OPTIONS\r\nMax-Forwards: 70\r\nContent-Length: 0\r\n\r\n' $RANDOM $RANDOM
  exec 3<>/dev/udp/127.0.0.1/5060 &&
    printf '%s' "$msg" | dd bs=4096 iflag=fullblock status=none >&3 &&
    timeout 1 head -c 12 <&3 | grep -q '^SIP/2.0'
}

start_sip() {
  if running sip; then echo "sip already running"; return 0; fi
  if sip_ok 2>/dev/null; then echo "sip already answering (started from another checkout)"; return 0; fi
  local cp=$HOME/.m2/repository/javax/sip/jain-sip-ri/1.3.0-91/jain-sip-ri-1.3.0-91.jar:$HOME/.m2/repository/log4j/log4j/1.2.17/log4j-1.2.17.jar
  javac -nowarn -d "$RUN/pbx" -cp "$cp" pbx/Pbx.java
  # The guests' numbers come from the backend's copy of the users file, where sign-up adds guests.
  nohup java -cp "$cp:$RUN/pbx" Pbx 5060 "$RUN/users.json" >"$RUN/sip.log" 2>&1 &
  echo $! >"$RUN/sip.pid"
  wait_for sip sip_ok
}

stop() {
  local name
  for name in sip im backend; do
    if running "$name"; then
      kill "$(cat "$RUN/$name.pid")"
      for _ in $(seq 20); do running "$name" || break; sleep 0.5; done
      echo "$name stopped"
    fi
    rm -f "$RUN/$name.pid"
  done
}

case "${1:-}" in
  start) start_backend; start_im; start_sip ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
