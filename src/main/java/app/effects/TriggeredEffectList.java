package app.effects;

/**
 * Posted after units were disbanded, so the effects they triggered are read again.
 */
public class TriggeredEffectList {
}
