-- Schema of the Base24 interchange driver (PostgreSQL). Re-runnable: db/setup loads it each time.
SET client_min_messages = warning;

-- The message types (4-digit MTI, e.g. '0200') whose messages carry a MAC. Read by
-- SELECT message_id FROM base24_mac_messages when the driver class loads and on resync.
CREATE TABLE IF NOT EXISTS base24_mac_messages
(
	message_id varchar(4) PRIMARY KEY
);

-- The interchanges and their nodes: answers {call base24_get_node(?)}.
CREATE TABLE IF NOT EXISTS base24_interchanges
(
	interchange_name varchar(64) PRIMARY KEY,
	source_node_name varchar(64) NOT NULL,
	sink_node_name varchar(64) NOT NULL
);

-- The transactions the TM has taken from a source node, keyed by the node and the switch key
-- (private field 2, "date:time:MTI:RRN"). The host records one for each message it hands to the
-- TM; answers {call base24_get_key(?,?)}.
CREATE TABLE IF NOT EXISTS base24_tm_transactions
(
	source_node_name varchar(64) NOT NULL,
	switch_key varchar(64) NOT NULL,
	message_type varchar(4),
	recorded_at timestamp with time zone NOT NULL DEFAULT now(),
	PRIMARY KEY (source_node_name, switch_key)
);

-- base24_get_node(interchange name): the interchange's source and sink node names; no row for
-- an unknown interchange.
DROP FUNCTION IF EXISTS base24_get_node(varchar);
CREATE FUNCTION base24_get_node(p_interchange_name varchar)
	RETURNS TABLE (source_node_name varchar, sink_node_name varchar)
	LANGUAGE sql STABLE
AS $$
	SELECT i.source_node_name, i.sink_node_name
	FROM base24_interchanges i
	WHERE i.interchange_name = p_interchange_name
$$;

-- base24_get_key(source node name, switch key): a row when the TM has that original transaction
-- of that source node, no row otherwise.
DROP FUNCTION IF EXISTS base24_get_key(varchar, varchar);
CREATE FUNCTION base24_get_key(p_source_node_name varchar, p_switch_key varchar)
	RETURNS TABLE (source_node_name varchar, switch_key varchar, message_type varchar)
	LANGUAGE sql STABLE
AS $$
	SELECT t.source_node_name, t.switch_key, t.message_type
	FROM base24_tm_transactions t
	WHERE t.source_node_name = p_source_node_name AND t.switch_key = p_switch_key
$$;

-- The message types that carry a MAC: the authorization, financial and reversal messages, their
-- repeats and responses.
INSERT INTO base24_mac_messages (message_id) VALUES
	('0100'), ('0110'), ('0120'), ('0121'), ('0130'),
	('0200'), ('0210'), ('0220'), ('0221'), ('0230'),
	('0420'), ('0421'), ('0430')
ON CONFLICT (message_id) DO NOTHING;

-- The sample interchanges: B24, and B24R that plays its remote in a second driver (their keys are
-- in the crypto stand-in's crypto.properties).
INSERT INTO base24_interchanges (interchange_name, source_node_name, sink_node_name) VALUES
	('B24', 'B24-Src', 'B24-Snk'),
	('B24R', 'B24R-Src', 'B24R-Snk')
ON CONFLICT (interchange_name) DO UPDATE
	SET source_node_name = EXCLUDED.source_node_name, sink_node_name = EXCLUDED.sink_node_name;
