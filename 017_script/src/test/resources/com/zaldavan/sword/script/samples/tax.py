# Tax on an amount: amount, rate and name come from the context map; tax and label are read back.
tax = amount * rate
label = "%s: %.2f" % (name, tax)
