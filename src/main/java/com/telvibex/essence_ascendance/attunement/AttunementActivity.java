package com.telvibex.essence_ascendance.attunement;

/** One way of earning attunement, counted toward one category. */
public record AttunementActivity(String id, String categoryId) {
}
