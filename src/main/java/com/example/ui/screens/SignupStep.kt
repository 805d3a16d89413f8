package com.example.ui.screens

/** Inscription : l’utilisateur saisit son téléphone, puis ses informations. */
internal enum class SignupStep { PHONE, DETAILS }
