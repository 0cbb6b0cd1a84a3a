package com.evdavex.apptrailers.api;

import com.jalsafen.request.model.Data;

/**
 * Answer of PerkAPI's HomeScreenCaroselData endpoint; the app reads none of its fields.
 */
public class HomeScreenCaroselData extends Data {

  private static final long serialVersionUID = 1L;
}
