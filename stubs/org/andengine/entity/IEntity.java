// Stand-in for AndEngine's IEntity: not served; Entity is the one implementation.
package org.andengine.entity;

/**
 * Empty here; AndEngine's IEntity declares the entity methods.
 */
public interface IEntity {
}
