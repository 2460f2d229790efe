// Stand-in for ML Kit (com.google.mlkit.vision.text): the options a recognizer is made with.
package com.google.mlkit.vision.text

interface TextRecognizerOptionsInterface
