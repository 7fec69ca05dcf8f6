-- The chat replacement's own module (loaded by prosody.cfg.lua beside prosody's own): what the app's
-- chat server does beyond plain XMPP, written from the app's chat client (service/AppInitService).
-- * Receipts: each chat message the app sends (a JSON body with its packetId) is answered with a chat
--   message whose body is {"packetId", "id", "sendResult"}: 0 when the message was delivered or stored
--   for later, 2 when the receiver's message rule refused it. It comes from the receiver's address, so
--   that the app's chat with the receiver gets it. The rule is kept by the backend replacement
--   (commands 245/256: 0 everybody, 1 only the users the receiver follows); the module asks it with
--   the app's own commands user/select_message_rule and user/check_if_follow. The backend tells the
--   module where it listens when it opens or checks a user's account: that user sets
--   <backend xmlns='urn:x-kalaok:backend' url='http://...'/>. The stream features announce receipts.
-- * Offline messages: the flexible offline retrieval (XEP-0013) smack's OfflineMessageManager asks
--   for: fetch sends the messages mod_offline stored, marked as offline items (and they are not sent
--   again at the client's first presence); purge deletes them.

local st = require "util.stanza";
local jid_split = require "util.jid".split;
local json = require "util.json";
local uuid = require "util.uuid";
local datetime = require "util.datetime";
local async = require "util.async";
local http = require "net.http";
local usermanager = require "core.usermanager";

local xmlns_backend = "urn:x-kalaok:backend";
local xmlns_offline = "http://jabber.org/protocol/offline";

local backends = module:open_store("kalaok_backend");
local offline_messages = module:open_store("offline", "archive");

module:add_feature(xmlns_offline);

-- Receipts are announced, so that a client can tell this server from a plain prosody.
module:hook("stream-features", function (event)
	event.features:tag("receipts", { xmlns = "urn:x-kalaok:chat" }):up();
end);

module:hook("iq-set/self/"..xmlns_backend..":backend", function (event)
	local origin, stanza = event.origin, event.stanza;
	backends:set(origin.username, { url = stanza.tags[1].attr.url });
	origin.send(st.reply(stanza));
	return true;
end);

-- A command to the backend replacement, as the app sends it: its reply, or an empty table.
local function command(url, path, body)
	local response = async.wait_for(http.request(url.."/"..path, {
		method = "POST";
		body = json.encode(body);
		headers = { ["Content-Type"] = "application/json" };
	}));
	local reply = response and json.decode(response.body);
	return type(reply) == "table" and reply or {};
end

-- Whether the receiver's message rule lets the sender's message through.
local function allowed(from, to)
	local backend = backends:get(to) or backends:get(from);
	if not backend then
		return true;
	end
	local rule = command(backend.url, "user/select_message_rule", { user_id = to });
	if tonumber(rule.rule_flag) ~= 1 then
		return true;
	end
	local follow = command(backend.url, "user/check_if_follow", { user_id = to, follow_user_id = from });
	return tonumber(follow.if_follow) == 1;
end

module:hook("pre-message/bare", function (event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "chat" or origin.type ~= "c2s" then
		return;
	end
	local body = stanza:get_child_text("body");
	local ok, message = pcall(json.decode, body or "");
	local to, host = jid_split(stanza.attr.to);
	if not ok or type(message) ~= "table" or message.packetId == nil or host ~= module.host then
		return;
	end
	local result = allowed(origin.username, to) and 0 or 2;
	if result == 0 then
		if not usermanager.user_exists(to, host) then
			return; -- prosody answers with an error, which the app counts as failed
		end
		prosody.core_post_stanza(origin, stanza); -- delivered, or stored by mod_offline
	end
	origin.send(st.message({ type = "chat", from = to.."@"..host, to = origin.full_jid, id = uuid.generate() })
		:text_tag("body", json.encode({ packetId = tostring(message.packetId), id = uuid.generate(), sendResult = result })));
	return true;
end);

local function offline_request(event)
	local origin, stanza = event.origin, event.stanza;
	local request = stanza.tags[1];
	if request:get_child("fetch") then
		origin.offline_fetched = true;
		local data = offline_messages:find(origin.username);
		for node, message, when in data or function () end do
			message.attr.to = origin.full_jid;
			message:tag("delay", { xmlns = "urn:xmpp:delay", from = module.host, stamp = datetime.datetime(when) }):up();
			message:tag("offline", { xmlns = xmlns_offline }):tag("item", { node = node }):up():up();
			origin.send(message);
		end
	end
	if request:get_child("purge") then
		offline_messages:delete(origin.username);
	end
	origin.send(st.reply(stanza));
	return true;
end

module:hook("iq/self/"..xmlns_offline..":offline", offline_request);

-- A client that fetched its stored messages is not sent them again at its first presence (XEP-0013 2.3).
module:hook("message/offline/broadcast", function (event)
	if event.origin.offline_fetched then
		return true;
	end
end, 1);
