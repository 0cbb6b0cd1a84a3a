package com.evdavex.apptrailers.api;

import com.jalsafen.request.model.Data;

/**
 * Answer of PerkAPI's PerkAppVersion endpoint; the app reads none of its fields.
 */
public class PerkAppVersion extends Data {

  private static final long serialVersionUID = 1L;
}
