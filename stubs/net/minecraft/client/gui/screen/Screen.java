package net.minecraft.client.gui.screen;

/** Stand-in for Minecraft's screen base class. */
public class Screen {}
