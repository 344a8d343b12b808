package f4

interface b_2
