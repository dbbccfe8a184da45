-- Stand-in IM server: a prosody module that sends the resource-conflict stream error without its
-- text. The app's XMPP library (Smack 3.2.1) takes the last child of stream:error for the
-- condition, so with the text it would read "text" and miss that the account logged in elsewhere.
module:hook("pre-session-close", function (event)
	local reason = event.reason;
	if type(reason) == "table" and reason.condition == "conflict" then
		event.reason = { condition = "conflict" };
	end
end);
