package com.jalsafen.request.model;

import java.io.Serializable;

/**
 * Base of the data models answered by the API.
 */
public class Data implements Serializable {

    private static final long serialVersionUID = 1L;
}
