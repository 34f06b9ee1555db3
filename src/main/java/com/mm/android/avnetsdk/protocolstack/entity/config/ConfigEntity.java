package com.mm.android.avnetsdk.protocolstack.entity.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An f6 config whose table (one object, or an array of them) has an "Enable" per entry. The
 * device's JSON is kept, so writing it back changes only Enable.
 */
public class ConfigEntity {
	public static class Table {
		public boolean enable;
		private JSONObject m_json;
	}

	public Table[] tables;
	private boolean m_isArray;

	public void parse(Object table) {
		m_isArray = table instanceof JSONArray;
		JSONArray array = m_isArray ? (JSONArray) table : new JSONArray().put(table);
		tables = new Table[array.length()];
		for (int i = 0; i < tables.length; i++) {
			tables[i] = new Table();
			tables[i].m_json = array.optJSONObject(i);
			if (tables[i].m_json == null) {
				tables[i].m_json = new JSONObject();
			}
			tables[i].enable = tables[i].m_json.optBoolean("Enable");
		}
	}

	public Object toTable() throws JSONException {
		JSONArray array = new JSONArray();
		for (Table t : tables) {
			array.put(t.m_json.put("Enable", t.enable));
		}
		return m_isArray ? array : array.get(0);
	}
}
