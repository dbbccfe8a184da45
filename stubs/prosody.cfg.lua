-- Stand-in IM server: the config of Debian's prosody for the app's chat; stubs/servers.sh runs it.
-- One VirtualHost, the IM domain the app uses (UCConstants.IM_SERVER_URL), on 127.0.0.1:5222,
-- with no TLS and plain passwords. Accounts and the message archive (mam, read by chat_archive) go to
-- stubs/run/prosody; the log is the console.
local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or "."
local run = here .. "/run/prosody"

run_as_root = true
data_path = run
certificates = run
log = { info = "*console" }

c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
plugin_paths = { here .. "/prosody-modules" }
modules_enabled = { "roster"; "saslauth"; "disco"; "vcard"; "ping"; "mam"; "conflict_plain"; "chat_archive" }
modules_disabled = { "s2s" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "im.voiceapp.example"
