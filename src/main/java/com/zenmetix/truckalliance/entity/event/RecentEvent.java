/*
 * Has no fields or methods; an instance conveys only its type.
 */
package com.zenmetix.truckalliance.entity.event;

public class RecentEvent {
}
