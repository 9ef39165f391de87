/*
 * Dialog identifiers with fixed int ids; fromId maps an id back to its constant, or returns null
 * when none matches.
 */
package com.bratenor.wefi1;

public enum DlgIds {
	DLG_FINDWIFI (0),
	DLG_TURN_WIFI (1),
	DLG_AP_INFO (2),
	DLG_CP_ONLY (3);
	
	private int m_id;
	
	private DlgIds(int id) {
		m_id = id;		
	}

	public int getId() {
		return m_id;
	}
	
	public static DlgIds fromId(int id) {
		for (DlgIds dlgId : DlgIds.values())
			if (dlgId.m_id == id)
				return dlgId;
		return null;		
	}
}
