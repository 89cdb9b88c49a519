// Stand-in for Forge 47's Event (stubs/): the base of posted events.
package net.minecraftforge.eventbus.api;

public class Event {}
