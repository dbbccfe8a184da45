-- Stand-in IM server: a prosody module that answers the app's message-archive requests (XEP-0136,
-- urn:xmpp:archive: list and retrieve) from the messages prosody's own mam module archives. A
-- conversation is a run of messages with one contact; a pause of over 30 minutes starts the next.
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local datetime = require "util.datetime";

local xmlns_archive = "urn:xmpp:archive";
local pause = 30 * 60;
local archive = module:open_store("archive", "archive");

-- Calls each(when, message, first) for the user's messages with a body exchanged with the contact
-- from start on, oldest first; first marks where a conversation begins. each stops it with false.
local function messages(username, with, start, each)
	local last;
	for _, message, when in archive:find(username, { with = with, start = start }) do
		if message:get_child_text("body") then
			if each(math.floor(when), message, not last or when - last > pause) == false then
				return;
			end
			last = when;
		end
	end
end

module:hook("iq-get/self/"..xmlns_archive..":list", function (event)
	local origin, stanza = event.origin, event.stanza;
	local with = jid_bare(stanza.tags[1].attr.with);
	local reply = st.reply(stanza):tag("list", { xmlns = xmlns_archive });
	messages(origin.username, with, nil, function (when, _, first)
		if first then
			reply:tag("chat", { with = with, start = datetime.datetime(when) }):up();
		end
	end);
	origin.send(reply);
	return true;
end);

module:hook("iq-get/self/"..xmlns_archive..":retrieve", function (event)
	local origin, stanza = event.origin, event.stanza;
	local with, start = jid_bare(stanza.tags[1].attr.with), stanza.tags[1].attr.start;
	local from = datetime.parse(start);
	local reply = st.reply(stanza):tag("chat", { xmlns = xmlns_archive, with = with, start = start });
	messages(origin.username, with, from, function (when, message, first)
		if first and when > from then
			return false;
		end
		reply:tag(jid_bare(message.attr.from) == with and "from" or "to", { secs = tostring(when - from) })
			:text_tag("body", message:get_child_text("body")):up();
	end);
	origin.send(reply);
	return true;
end);
