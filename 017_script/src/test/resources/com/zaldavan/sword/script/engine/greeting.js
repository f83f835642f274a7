// Lies in the package of the class passed to registerEngine (com.zaldavan.sword.script.engine).
"Hello, " + who + "!";
