// Price after discount: price and rate come from the context map; the last value is the result.
var total = price * rate;
total;
