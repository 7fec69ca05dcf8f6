-- The chat server on this machine: Debian's prosody, a real XMPP server, on loopback only.
-- The backend replacement opens each user's account here, or checks it, at each login (in-band registration).
-- Tests start it (TestBackend) unless one with this folder's module already listens; its accounts live in
-- /tmp/kalaok-prosody.
-- Start: prosody --config stubs/chat/prosody.cfg.lua  (from the project's root)
-- Beside prosody's own modules it loads this folder's mod_kalaok_chat.lua: receipts of the app's chat
-- messages and the flexible offline retrieval the app's client asks for.
daemonize = false
pidfile = "/tmp/kalaok-prosody/prosody.pid"
data_path = "/tmp/kalaok-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 } -- beside a system-wide server on 5222, if the package started one
s2s_ports = {}
plugin_paths = { (CFG_CONFIGDIR:match("^/") and "" or require "lfs".currentdir().."/")..CFG_CONFIGDIR }
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "offline", "kalaok_chat" }
modules_disabled = { "s2s", "posix" }
run_as_root = true -- tests and CI run as root here
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
certificates = "/tmp/kalaok-prosody"
log = { info = "/tmp/kalaok-prosody/prosody.log" }

VirtualHost "vendor.example"
