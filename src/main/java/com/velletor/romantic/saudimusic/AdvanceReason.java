package com.velletor.romantic.saudimusic;

/** Why a playlist moves to another track. */
enum AdvanceReason {
    MANUAL, COMPLETED
}
