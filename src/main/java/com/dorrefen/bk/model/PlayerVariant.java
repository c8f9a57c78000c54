package com.dorrefen.bk.model;

/**
 * A player that stands in for an owner the game has no account for, such as a computer-held
 * habitat; it has no alliance and shows no habitat list.
 */
public interface PlayerVariant {
}
