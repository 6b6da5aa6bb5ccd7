package com.solrinex.api.bean;

/**
 * One entry of a search's "results": the same fields as a listing's media.
 */
public class SearchItem extends SolrinexMedia {
}
