package net.minecraft.client;

/** Stand-in for Minecraft's client: only handed to screen listeners. */
public class MinecraftClient {}
