package com.valledor.gamesbox.objects;

/**
 * Type of SeeAllAdapter's obj field. It declares no members.
 */
public interface objectinterface {
}
